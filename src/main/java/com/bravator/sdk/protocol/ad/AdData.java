/*
 * Tracks one ad item's content and its chunked download. parseConfig fills the file GUID list and
 * the interactive settings from a config string, and getImages and getPageData load cached files
 * into the buffer lists when those lists are still empty. During a download, setType resets the
 * cursor (index, offset, chunkCount), addData appends a fresh buffer, appendData writes chunks
 * into the buffer at index, and advance moves to the next buffer. The type picks the list the
 * cursor works on: AD_IMAGE uses the image list, and every other type uses the page list.
 */
package com.bravator.sdk.protocol.ad;

import android.content.Context;

import com.bravator.sdk.cache.ResourceCache;
import com.bravator.sdk.protocol.cmd.ActionType;
import com.bravator.sdk.protocol.cmd.ErrorLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/* *************************************************************
 * Class Name: com.bravator.sdk.protocol.ad.AdData
 *
 * Description: An authority on a given advertising item.
 *
 **************************************************************/
public final class AdData {
	
	private List imageData;
	private AdType type;
	private int index;
	private String config;
	private int offset;
	private int chunkCount;
	private boolean ready;
	private boolean complete;
	
	// the file name to store in cache
	private List fileGuids;
	/**
	 * Holds the page file loaded from cache, or the page-side download buffers for any type other
	 * than AD_IMAGE.
	 */
	private List pageData;
	private String pageId;
	private boolean interactive;
	
	/**
	 * A non-empty list is returned as it is. Otherwise each GUID's file is read from
	 * ResourceCache, and files that read as null are skipped, so the result can be shorter than
	 * the GUID list.
	 */
	public List getImages(Context context)
	{
        if (imageData.size() > 0)
        	return imageData;
        byte[] data;
        for (Iterator it = fileGuids.iterator(); it.hasNext();)
        {
        	String guid = (String) it.next();
        	data = ResourceCache.readFile(context, guid);
        	if (null != data)
        		imageData.add(data);
        }    		
        return imageData;
	}
	
	public List getPageData(Context context)
	{
		// An empty pageId returns the empty list without touching the cache.
		if (pageData.size() > 0 || pageId.length() <= 0)
			return pageData;
		byte[] data;
		data = ResourceCache.readFile(context, pageId);
		if (null != data)
			pageData.add(data);
		return pageData;
	}
	
    // Contructor and finalizer:
    public AdData()
    {
    	imageData = new ArrayList();
    	index = 0;
    	config = "";
    	offset = 0;
    	// chunkCount starts at 1, and each appendData adds one, so 1 means no chunk has been
    	// appended yet.
    	chunkCount = 1;
    	ready = false;
    	complete = false;
    	fileGuids = new ArrayList();
    	pageData = new ArrayList();
    	pageId = "";
    	interactiveUrl = "";
    	this.type = AdType.AD_NORMAL;
    }
    
    public final void finalize() { }
    
    // Moves on to the next item; a finished resource is trimmed to its received length first.
    public void advance()
    {
    	// A finished resource buffer is replaced by its first offset bytes. For example, a
    	// 2048-byte buffer holding 1100 received bytes becomes an 1100-byte array at the same
    	// index.
    	if(this.type == AdType.AD_RESOURCE)
    	{
    		byte[] b = new byte[offset];
        	ErrorLogger.copyBytes(b, 0, getCurrentData(), 0, offset);
        	pageData.remove(index);
        	pageData.add(index, b);
    	}
    	index++;
    	offset = 0;
    }
    
    public AdType getType()
    {
    	return this.type;
    }
    
    public void setType(AdType type)
    {
    	// Only the cursor is reset; both lists keep their contents.
    	this.type = type;
    	index = 0;
    	offset = 0;
    	chunkCount = 1;
    }
    
    public String getConfig()
    {
    	return config;
    }
    
    public void parseConfig(String configText)
    {
    	// fileGuids is not cleared first, so repeated calls append to the GUID list.
    	config = configText;
		List indexes = ErrorLogger.extractValues(config, "FileGUID");
		for (Iterator it = indexes.iterator(); it.hasNext();)
		{
			String sIndex = (String) it.next();
			fileGuids.add(sIndex);
		}	
		// FileName values are used only when no FileGUID value is present, and each one is turned
		// into a GUID through toFileGuid.
		if (fileGuids.size() == 0)
		{
			List names = ErrorLogger.extractValues(config, "FileName");
			for (Iterator it = names.iterator(); it.hasNext();)
			{
				String name = (String) it.next();
				String guid = ErrorLogger.toFileGuid(name);
				fileGuids.add(guid);
			}
		}
		
		
		String aType = ErrorLogger.extractValue(config, "ActionType");
		// The action type is compared as the decimal text of CLICK_TO_INTERACTIVE's code.
		if (aType.compareTo(String.valueOf(ActionType.CLICK_TO_INTERACTIVE
				.getCode())) == 0)
		{
			interactive = true;
			pageId = ErrorLogger.extractValue(config,
					"PagePackageID");
			// FileURL is read from inside the Interactive value, not from the top level of the
			// config.
			interactiveUrl = ErrorLogger.extractValue(ErrorLogger.extractValue(
					config, "Interactive"),
					"FileURL");
		}
		else
			interactive = false;
    }
    
    public int getChunkCount()
    {
    	return chunkCount;
    }
    
    public boolean isReady()
    {
    	return ready;
    }
    
    public void setReady(boolean r)
    {
    	ready = r;
    }
    
    public boolean isComplete()
    {
    	return complete;
    }
    
    public void markComplete(boolean c)
    {
    	complete = true;
    }    
    
    /* *****************************************
     * Method Name: addData ...
     *
     * Add a new data buffer to the image list or the page list,
     * depending on the current type, and reset the write offset.
     *
     * ****************************************/    
    public void addData(byte[] data)
    {
    	// The new buffer goes to the end of the list while index stays where it is, so appendData
    	// writes into it only when index points at that position, as it does after setType for the
    	// first buffer.
    	if(type == AdType.AD_IMAGE)
    	{
    		imageData.add(data);
        	offset = 0;
    	}
    	else
    	{
    		pageData.add(data);
    		offset = 0;
    	}
    }
    
   public List getFileGuids()
   {
   	  return fileGuids;
   }
   
   public boolean isInteractive()
   {
   	return interactive;
   }
   
   public String getPageId()
   {
   	return pageId;
   }
   
   /**
    * Stays empty unless parseConfig sees the interactive action type.
    */
   private String interactiveUrl;
   
   public String getInteractiveUrl()
   {
   	return interactiveUrl;
   }
   
   public boolean hasInteractiveUrl()
   {
   	return interactiveUrl.length() > 0;
   }
   
   public boolean isHttpResource()
   {
	   return type == AdType.AD_RESOURCE_HTTP;
   }
   
   // Appends a received chunk to the current buffer, doubling the buffer when it is too small.
   public boolean appendData(byte[] data)
   {
        boolean success = true;
        if(type == AdType.AD_IMAGE) {
	        byte[] buffer = (byte[]) imageData.get(index);
	    	chunkCount++;
	    	// If the chunk does not fit, the buffer is doubled once and put back at index. For
	    	// example, a 1024-byte buffer with offset 1000 and a 100-byte chunk becomes a
	    	// 2048-byte buffer, the chunk is written at 1000, and offset ends at 1100.
	    	if (offset + data.length > buffer.length)
	    	{
	    		byte[] temp = new byte[buffer.length << 1];
	    		ErrorLogger.copyBytes(temp, 0, buffer, 0, buffer.length);
	    		buffer = temp;
	    		imageData.remove(index);
	    		imageData.add(index, temp);
	    	}
	    	ErrorLogger.copyBytes(buffer, offset, data, 0, data.length);
	        offset += data.length;
        }
        else {
        	byte[] buffer = (byte[]) pageData.get(index);
	    	chunkCount++;
	    	if (offset + data.length > buffer.length)
	    	{
	    		byte[] temp = new byte[buffer.length << 1];
	    		ErrorLogger.copyBytes(temp, 0, buffer, 0, buffer.length);
	    		buffer = temp;
	    		pageData.remove(index);
	    		pageData.add(index, temp);
	    	}
	    	ErrorLogger.copyBytes(buffer, offset, data, 0, data.length);
	        offset += data.length;        	
        }
        return success;
   }
    
   public byte[] getCurrentData()
   {
	   byte[] data;
       // Follows the same list choice as appendData, so it returns the buffer that chunks are
       // being written into.
       if(type == AdType.AD_IMAGE) {
	       data = (byte[]) imageData.get(index);
	   }
	   else {
		   data = (byte[]) pageData.get(index);
	   }
    
       return data;
   }
   
   public int getOffset()
   {
	   return offset;
   }   
    

   // Wipes the current image buffer and resets the write position.
   public void clearCurrent()
   {
	   ErrorLogger.wipe((byte[]) imageData.get(index));
	   offset = 0;
	   // Resetting chunkCount makes isInProgress false until the next chunk arrives.
	   chunkCount = 1;
   }

   public String getCurrentName()
   {
       if(type == AdType.AD_IMAGE) {
	   	   // An index past the GUID list yields an empty name instead of an exception.
	   	   if (index >= fileGuids.size())
	   	   {
	   		   return "";
	   	   }
	   	   else {
	   	       return (String) fileGuids.get(index);
	   	   }
	   }
	   else {
		   return pageId;
	   }
   }
   
   public boolean isInProgress()
   {
	   // True only after at least one appendData since the last reset, and only while the offset
	   // is non-zero; addData and advance set the offset back to zero.
	   return chunkCount > 1 && offset > 0;
   }

}
