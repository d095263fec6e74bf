/*
 * Growable list of primitive ints backed by an array whose capacity is rounded up to a multiple of
 * 16. add appends at the end, get and set check the index against size, and clear drops the array
 * so the next add allocates a new one.
 */
package unnamed;

public final class IntList
{
  private int roundingMask = 15;
  private int size;
  private int[] elements;

  private final int roundCapacity(int requestedCapacity)
  {
    // Addition binds tighter than &, so this is (requested + 15) & -16; e.g. 17 becomes 32 and 16
    // stays 16.
    return requestedCapacity + roundingMask & -1 - roundingMask;
  }

  public final int size()
  {
    return size;
  }

  public final int[] toArray()
  {
    int[] array = new int[size];
    // elements is null before the first add and after clear; size is 0 then, so an empty array is
    // returned.
    if (elements != null)
      System.arraycopy(elements, 0, array, 0, size);
    return array;
  }

  public final int get(int index)
  {
    if (index < 0 || index >= size)
      throw new ArrayIndexOutOfBoundsException(index + " <> " + size);

    return elements[index];
  }

  public final void set(int index, int value)
  {
    if (index < 0 || index >= size)
      throw new ArrayIndexOutOfBoundsException(index + " <> " + size);

    elements[index] = value;
  }

  public final void add(int value)
  {
    int position = size;

    if (position < 0 || position > size)
      throw new ArrayIndexOutOfBoundsException(position + " <> " + size);

    // The first add allocates 16 slots; a full array is replaced by one rounded up from size + 1,
    // e.g. 16 elements grow to 32.
    if (size == 0)
      elements = new int[roundCapacity(1)];
    else {
      int[] newData;

      if (size < elements.length) {
        newData = elements;
        if (position < size)
          System.arraycopy(newData, position, newData, position + 1, size - position);
      }
      else {
        newData = new int[roundCapacity(size + 1)];
        System.arraycopy(elements, 0, newData, 0, position);
        if (position < size)
          System.arraycopy(elements, position, newData, position + 1, size - position);
        elements = newData;
      }
    }
    elements[position] = value;
    size++;
  }

  public final void clear()
  {
    elements = null;
    size = 0;
  }

  @Override
  public final String toString()
  {
    int lastIndex = size - 1;
    StringBuffer sb = new StringBuffer();
    sb.append("[");
    for (int i = 0; i <= lastIndex; i++) {
      sb.append(elements[i]);
      if (i < lastIndex) sb.append(", ");
    }
    sb.append("]");
    return sb.toString();
  }
}
