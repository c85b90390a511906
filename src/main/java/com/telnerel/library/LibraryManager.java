/*
 * Keeps one library's items in a folder on external storage, rebuilding the item list at
 * construction from subfolders whose info file marks them complete, and then resolving the saved
 * favorites against that list. Favorites live in favorites.xml and are rewritten on every change.
 * Downloads run one at a time from a FIFO queue: queueItem starts the next download when idle, and
 * callbacks hung on each item clear isDownloading and, on success or cancel, move to the next
 * entry. Items report back through runItemEvent and downloadCancelled, which fan out as named
 * events to registered listeners.
 */
package com.telnerel.library;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.MimeTypeMap;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.data.XLib;
import com.telnerel.events.TelnerelEvent;
import com.telnerel.events.TelnerelEventListener;
import com.telnerel.events.EventListenerList;
import com.telnerel.util.Functions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.w3c.dom.Element;

public class LibraryManager
{
	public String libraryID;
	private static final String TAG = "LibraryManager";
	private boolean isDownloading = false;
	public EventListenerList eventListeners = new EventListenerList();
	private TelnerelApplication APP;
	public ArrayList<LibraryItem> items = new ArrayList<LibraryItem>();
	public ArrayList<LibraryItem> favoriteItems = new ArrayList<LibraryItem>();
	public HashMap<String, LibraryItem> itemIDs = new HashMap<String, LibraryItem>();
	public String libraryPath;
	private LinkedList<LibraryItem> queue = new LinkedList<LibraryItem>();

	public LibraryManager(TelnerelApplication App, String libraryID)
	{
		APP = App;
		this.libraryID = libraryID;
		// For example, a package name "app" and library ID "lib" give the external storage root
		// followed by "/app/lib".
		libraryPath = Environment.getExternalStorageDirectory() + "/" + App.Config.PackageName + "/" + libraryID;
		LibraryItem LI;

		//Delete old item folders, keeping TelnerelLibrary
		deleteOldItemFolders();

		File dir = new File(libraryPath);

		// Load items
		if (dir.exists())
		{
			// A subfolder becomes an item only if its info.xml status is "ok"; other folders are
			// skipped here but stay on disk.
			for (File CF : dir.listFiles())
			{
				if (!".".equals(CF.getName()) && !"..".equals(CF.getName()))
				{
					if (CF.isDirectory())
					{
						LI = new LibraryItem(APP, CF.getName(), this);
						if (LI.currentStatus.equals("ok"))
						{
							addItem(LI);
						}
					}
				}
			}
		}
		else
		{
			dir.mkdirs();
		}

		// Must run after items are loaded, because favorites are resolved by ID through itemIDs;
		// saved IDs with no loaded item are dropped.
		loadFavorites();
	}//constructor

	
	/**
	 * libraryPath is itself inside this package folder, so a library whose ID is not
	 * TelnerelLibrary has its own folder removed here before the constructor loads it.
	 */
	public void deleteOldItemFolders()
	{
		//Delete old item folders from the package folder, keeping TelnerelLibrary
		String packagePath = Environment.getExternalStorageDirectory() + "/" + APP.Config.PackageName;
		File dir = new File(packagePath);

		if (dir.exists())
		{
			for (File CF : dir.listFiles())
			{
				if (!".".equals(CF.getName()) && !"..".equals(CF.getName()))
				{
					if (CF.isDirectory()){
						if(!"TelnerelLibrary".equals(CF.getName())){						
							deleteFolderContents(CF);
							CF.delete();
						}
					}
				}
			}
		}
		
	}
	
	
	/**
	 * Depth-first, so each subfolder is emptied before File.delete is called on it, since that
	 * call only removes empty directories. The folder must be a listable directory.
	 */
	void deleteFolderContents(File folder) {

	    File[] fileList = folder.listFiles();

	    for(int i=0;i<fileList.length;i++){
	        File CF = fileList[i];
	        if (CF.isDirectory()){
	            deleteFolderContents(CF);
	        }

	        CF.delete();  
	    }
	}
	
	
	// ------------------------------------------------------------------------------------------------------

	public void addEventListener(String eventName, TelnerelEventListener cel)
	{
		eventListeners.add(eventName, cel);
	}

	public void removeEventListener(String eventName, TelnerelEventListener cel)
	{
		eventListeners.remove(eventName, cel);
	}

	/**
	 * Event names sent through here are item.status, item.progress, favorite.add and
	 * favorite.remove.
	 */
	public void runItemEvent(String eventType, LibraryItem LI)
	{
		ItemEvent EVT = new LibraryManager.ItemEvent(eventType, LI);
		eventListeners.dispatchEvent(this, EVT);
	}

	
	public void delete()
	{

	}

	// ------------------------------------------------------------------------------------------------------
	public static class ItemEvent extends TelnerelEvent
	{
		public LibraryItem item;

		public ItemEvent(String eventType, LibraryItem LI)
		{
			super(eventType);
			this.item = LI;
		}
	}

	// ------------------------------------------------------------------------------------------------------

	public static class ItemEventListener extends TelnerelEventListener
	{
		/**
		 * Subclasses override the ItemEvent overload; an event of another type would fail the
		 * cast.
		 */
		public void onEvent(TelnerelEvent EVT)
		{
			onEvent((ItemEvent) EVT);
		}

		public void onEvent(ItemEvent EVT)
		{
		}
	}

	
	// ------------------------------------------------------------------------------------------------------

	public static String createCID(String src)
	{
		// For a source ending in "photo.jpg" the result is "jpg_" followed by the MD5 of the whole
		// source string.
		String type = MimeTypeMap.getFileExtensionFromUrl(src);

		return type + "_" + Functions.md5(src);
	}

	
	// ------------------------------------------------------------------------------------------------------
	public LibraryItem addLibraryItemXML(String IID, Element gridData)
	{
		// An existing item is returned as is, without applying the new grid data.
		LibraryItem LI = getLibraryItem(IID);
		if (LI == null)
		{
			// An ID such as "../x" canonicalizes outside the library folder, so no item is created
			// and null is returned.
			if (!isInsideLibraryFolder(IID))
			{
				return null;
			}
			LI = new LibraryItem(APP, IID, this);
			LI.updateGridData(gridData);
			addItem(LI);
		}
		return LI;
	}

	public ArrayList<LibraryItem> getItems()
	{
		return items;
	}

	private boolean isInsideLibraryFolder(String itemID)
	{
		try
		{
			String base = new File(libraryPath).getCanonicalPath();
			String target = new File(libraryPath + "/" + itemID).getCanonicalPath();
			// Appending the separator rejects the library folder itself and siblings: with
			// libraryPath "/s/lib", an empty ID gives "/s/lib" and "x/../../lib2" gives "/s/lib2",
			// neither starting with "/s/lib/".
			return target.startsWith(base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	// ---------------------------------------------------------------------------------------------------------
	public void addFavorite(LibraryItem LI)
	{
		// Adding an item that is already a favorite neither saves nor fires an event.
		if (!favoriteItems.contains(LI))
		{
			favoriteItems.add(LI);
			saveFavorites();
			runItemEvent("favorite.add", LI);
		}
	}

	public void removeFavorite(LibraryItem LI)
	{
		if (favoriteItems.contains(LI))
		{
			favoriteItems.remove(LI);
			saveFavorites();
			runItemEvent("favorite.remove", LI);
		}
	}

	private void saveFavorites()
	{
		Element FLX = XLib.newNode("favorites");
		for (LibraryItem LI : favoriteItems)
		{
			Element FX = XLib.addNode(FLX, "favorite");
			FX.setAttribute("id", LI.libraryItemID);
		}

		XLib.saveXML(FLX, libraryPath + "/favorites.xml");
	}

	// ---------------------------------------------------------------------------------------------------------
	public void addItem(LibraryItem LI)
	{
		// No duplicate check: the list may hold an ID twice while the map keeps only the latest
		// item.
		items.add(LI);
		itemIDs.put(LI.libraryItemID, LI);
	}

	private void loadFavorites()
	{
		favoriteItems.clear();
		LibraryItem LI;
		Element FLX = XLib.loadFile(libraryPath + "/favorites.xml");
		if (FLX != null)
		{
			for (Element FX : XLib.getChildNodes(FLX, "favorite"))
			{
				LI = getItem(FX.getAttribute("id"));
				if (LI != null && !favoriteItems.contains(LI))
				{
					favoriteItems.add(LI);
				}
			}
		}
	}

	public boolean deleteLibraryItem(String itemID)
	{
		LibraryItem LI = this.getLibraryItem(itemID);
		// The ID must belong to a loaded item, otherwise LI is null here.
		return LI.delete();
	}

	public LibraryItem getLibraryItem(String itemID)
	{
		for (LibraryItem LI : items)
		{
			if (LI.libraryItemID.equals(itemID)) return LI;
		}
		return null;
	}

	public LibraryItem getItem(String itemID)
	{
		return itemIDs.get(itemID);
	}
	
	public void queueItem(LibraryItem item)
	{
		if (item != null)
		{
			// Nothing stops the same item from being queued more than once.
			item.currentStatus = "queued";
			queue.add(item);
			runItemEvent("item.status",item);
			if (!isDownloading)
			{
				downloadNextItem();
			}
		}
	}
	
	private void downloadNextItem()
	{
		if (queue.size() > 0)
		{
			isDownloading = true;
			// Each dequeue adds fresh callbacks to the item, and the item keeps every callback it
			// was given across downloads.
			LibraryItem LI = queue.poll();
			
			// Completion block
			LI.addCompletionBlock(new Handler.Callback()
			{
				public boolean handleMessage(Message msg)
				{
					isDownloading = false;
					downloadNextItem();
					return false;
				}
			
			});
			
			// Failed block
			LI.addFailedBlock(new Handler.Callback()
			{
				public boolean handleMessage(Message msg)
				{
					// Unlike completion, a failure does not start the next item; the rest of the
					// queue waits for the next queueItem or downloadCancelled call.
					isDownloading = false;
					return false;
				}
			
			});
			
			// Progress block
			LI.addProgressBlock(new Handler.Callback()
			{
				public boolean handleMessage(Message msg)
				{
					return false;
				}
			
			});
			
			// Start Download
			LI.startDownload();
		}
	}
	
	/**
	 * LibraryItem calls this only when cancelling an item that was loading, so the queue advances
	 * once per cancelled download.
	 */
	public void downloadCancelled()
	{
		isDownloading = false;
		downloadNextItem();
	}
	
	public int numberOfItemsQueued()
	{
		return queue.size();
	}

	// ---------------------------------------------------------------------------------------------------------

	public void setCompletionBlock(Handler.Callback post)
	{
	}

	public void setFailedBlock(Handler.Callback post)
	{
	}

	public void setProgressBlock(Handler.Callback post)
	{
	}
}
