/*
 * Keeps small byte records in an RMS record store named "pay". Each method opens the store and
 * closes it in a finally block, so every open is matched by a close. Failures are printed rather
 * than rethrown, so a caller's only signal is a null from loadRecord.
 */
package main;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class PayRecordStore 
{
	/**
	 * Shared by all methods, but usable only between each method's own open and close.
	 */
	RecordStore store = null;
	
	public PayRecordStore()
	{
		try 
		{
			// Opened with create set to true, so a missing store is created.
			store = RecordStore.openRecordStore("pay", true);
			
			byte[] record;
			

			// Four zero-filled records of 6, 1, 2 and 1 bytes are appended on every construction;
			// in a new store RMS numbers them 1 to 4, which makes ID 2 the one-byte record that
			// saveRecord and loadRecord use.
			record = new byte[]{0, 0, 0, 0, 0, 0};
			store.addRecord(record, 0, record.length);
			record = new byte[]{0};
			store.addRecord(record, 0, record.length);	

			record = new byte[]{0, 0};
			store.addRecord(record, 0, record.length);
			
			record = new byte[]{0};
			store.addRecord(record, 0, record.length);	
		} 
		catch (RecordStoreNotOpenException e)  
		{
			e.printStackTrace();
		} 
		catch (RecordStoreException e) 
		{
			e.printStackTrace();
		} 
		finally
		{
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				} 
				catch (RecordStoreNotOpenException e)
				{  
					e.printStackTrace();
				}
				catch (RecordStoreException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public final void saveRecord(int which, byte[] record)
	{
		try
		{
			store = RecordStore.openRecordStore("pay", true);
			
			// Replaces record 2 as a whole, so its length becomes record.length.
			store.setRecord(2, record, 0, record.length);
		} 
		catch (RecordStoreNotOpenException e)
		{
			e.printStackTrace();
		}
		catch (InvalidRecordIDException e)
		{
			e.printStackTrace();
		}
		catch (RecordStoreException e)
		{  
			e.printStackTrace();
		}
		finally
		{
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (RecordStoreNotOpenException e)
				{  
					e.printStackTrace();
				} 
				catch (RecordStoreException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public final byte[] loadRecord(int which)
	{
		// Stays null if opening or reading fails, because the exceptions are caught inside this
		// method.
		byte[] result = null;
		try 
		{
			store = RecordStore.openRecordStore("pay", true);
			
			result = store.getRecord(2);
			for(int i = 0; i < result.length; i ++)
			{
				// Each byte is printed as a signed number, so values above 127 show as negative.
				System.out.println(result[i]);
			}
		} 
		catch (RecordStoreNotOpenException e)  
		{
			e.printStackTrace();
		} 
		catch (InvalidRecordIDException e)
		{
			e.printStackTrace();
		}
		catch (RecordStoreException e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			if (store != null) 
			{
				try
				{
					store.closeRecordStore();
				} 
				catch (RecordStoreNotOpenException e)
				{
					e.printStackTrace();
				} 
				catch (RecordStoreException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}
}
