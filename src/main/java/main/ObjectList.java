/*
 * Keeps objects in a growable array with list-style add, removal by index or by equality, and
 * lookup. Removals shift later items down, so the stored items stay contiguous in slots 0 to
 * size-1, and each freed slot is nulled. The public size field is the shared count that the
 * methods read and update.
 */
package main;

public final class ObjectList 
{	
	/**
	 * initialCapacity is static, so it already holds 10 when the class loads, before this instance
	 * field reads it.
	 */
	private Object[] items = new Object[initialCapacity];
	
	public int size;

	private static int initialCapacity = 10;

	public final boolean add(Object o)
	{
		ensureCapacity(size + 1);
		items[size++] = o;
		return true;
	}

	public final void clear()
	{
		for(int j = 0; j < size; j ++)
			items[j] = null;
		
		size = 0;
	}
	
	public final Object get(int index)
	{
		rangeCheck(index);
	
		return items[index];
	}
	
	/**
	 * Copies count items from list[from] into items[startIndex] and grows size by count; for
	 * example, with size 3 and count 2, five slots are reserved, and startIndex 3 appends the
	 * items.
	 */
	public final boolean addAll(Object[] list, int from, int startIndex, int count)
	{
		ensureCapacity(size + count);

		System.arraycopy(list, from, items, startIndex, count);
		size += count;
		return count != 0;
	}
	
	/**
	 * An array shorter than size is returned unchanged; a longer one gets null in the slot just
	 * after the copied items.
	 */
	public final Object[] toArray(Object[] array)
	{
		if(array.length >= size)
			System.arraycopy(items, 0, array, 0, size);
		
		if(array.length > size)
			array[size] = null;
		
		return array;
	}

	public final Object removeAt(int index)
	{
		rangeCheck(index);
		Object oldValue = items[index];
	
		// Counts the items after index: with size 5 and index 1, three items move left by one.
		int numMoved = size - index - 1;
		if (numMoved > 0)
		        System.arraycopy(items, index + 1, items, index, numMoved);
		items[--size] = null;
	
		return oldValue;
	}
	
	/**
	 * Only the first matching item is removed; a null argument matches a null slot.
	 */
	public final boolean remove(Object o)
	{
		if (o == null)
		{
			for (int index = 0; index < size; index++)
			{
		    	if (items[index] == null)
		    	{
		    		fastRemove(index);
		    		return true;
		    	}
			}
		}
		else
		{
			for (int index = 0; index < size; index++)
			{
		    	if (o.equals(items[index])) 
		    	{
		    		fastRemove(index);
		    		return true;
		    	}
			}
		}
		return false;
	}
	
    private final void fastRemove(int index) 
    {
    	int numMoved = size - index - 1;
    	if (numMoved > 0)
    		System.arraycopy(items, index + 1, items, index, numMoved);
    	items[--size] = null; // Let gc do its work
	}
	
	public final int indexOf(Object o)
	{
		if (o == null)
		{
			for (int i = 0; i < size; i++)
		    	if (items[i] == null)
		    		return i;
		}
		else
		{
			// Calls equals on the argument, as remove does, so a null item is passed over.
			for (int i = 0; i < size; i++)
		        if (o.equals(items[i]))
		        	return i;
		}
		return -1;
	}
	
	public final int size()
	{
		return size;
	}
	
	public final boolean contains(Object o)
	{
	    return indexOf(o) >= 0;
	}
	
    /**
     * Only the upper bound is checked; a negative index reaches the array access, which throws
     * ArrayIndexOutOfBoundsException.
     */
    private final void rangeCheck(int index) 
    {
		if (index >= size)
		    throw new IndexOutOfBoundsException(
		    							"Index: "+index+", Size: "+size);
    }

    private void ensureCapacity(int minCapacity)
    {
    	int oldCapacity = items.length;
    	
		if (minCapacity > oldCapacity)
		{
		    Object oldData[] = items;
		    // Grows by about half plus one, for example from 10 to 16, or straight to minCapacity
		    // when a bulk add needs more.
		    int newCapacity = (oldCapacity * 3)/2 + 1;
	    	if (newCapacity < minCapacity)
			    newCapacity = minCapacity;

	    	items = new Object[newCapacity];
	    	System.arraycopy(oldData, 0, items, 0, size);
		}
    }
    
    public final void set(int index, Object element) 
    {
    	if (index >= size || index < 0)
		    throw new IndexOutOfBoundsException(
						    "Index: " + index + ", Size: " + size);

		items[index] = element;
    }
}
