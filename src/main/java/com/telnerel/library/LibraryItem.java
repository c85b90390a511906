package com.telnerel.library;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.data.ImageReference;
import com.telnerel.data.XLib;
import com.telnerel.util.Functions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * One downloadable library entry stored in its own folder under the library path, with its state
 * kept in info.xml there. Status strings run new, queued, loading, then ok or error.
 */
public class LibraryItem implements Comparable<LibraryItem>
{
	private static final String TAG = "LibraryItem";
	public String fileName;
	public String label;
	public String currentStatus = ""; // new, queued, loading, ok, error
	public String permanentStatus = ""; // "" or ok
	public int priority;
	private String type;
	public String format;
	public String downloadURL;
	private TelnerelApplication APP;
	public String libraryItemID;
	public LibraryManager libraryManager;

	public int progress = 0;
	public String progressText = "";

	public int length = 0; // length of download - usually of the zip file

	public HashMap<String, ImageReference> imageRefs = new HashMap<String, ImageReference>();

	private ArrayList<Handler.Callback> completionBlocks = new ArrayList<Handler.Callback>();
	private ArrayList<Handler.Callback> failedBlocks = new ArrayList<Handler.Callback>();
	private ArrayList<Handler.Callback> progressBlocks = new ArrayList<Handler.Callback>();
	private ArrayList<Handler.Callback> deleteBlocks = new ArrayList<Handler.Callback>();

	private DownloadManager DOWNLOADMANAGER = null;

	public LibraryItem(TelnerelApplication App, String libraryItemID, LibraryManager libraryManager)
	{
		APP = App;
		this.libraryItemID = libraryItemID;
		this.libraryManager = libraryManager;
		currentStatus = "new";
		loadInfoFile();
	}

	/**
	 * Fills the item from the grid XML. Type, format, file name and URL change only when a
	 * download child is present.
	 */
	public void updateGridData(Element data)
	{
		label = data.getAttribute("label");

		Element DLX = XLib.getChildNode(data, "download");
		if (DLX != null)
		{
			type = DLX.getAttribute("itemtype");
			format = DLX.getAttribute("fileformat");
			fileName = Functions.getString(DLX.getAttribute("datafilename"), "data"); // default filename to "data"

			setURL(XLib.getNodeValue(DLX, "url"));

			//if the fileFormat is blank, then try to get it from the download URL
			if(Functions.isBlank(format)) {
				format = getFormatFromURL(this.downloadURL);
			}
		}

		getImages(data);
	}

	private String getFormatFromURL(String url) {
		String result = "";
		if(Functions.isBlank(url)) {
			//nothing needed
		} else {
			// The query is split off first so the extension comes from the path alone.
			String[] urlPieces = url.split("\\?"); //drop query parameters
			String path = urlPieces[0];
			result = MimeTypeMap.getFileExtensionFromUrl(path);
		}

		return result;
	}

	public void addFavorite() {
		libraryManager.addFavorite(this);
	}

	public void removeFavorite() {
		libraryManager.removeFavorite(this);
	}

	public void toggleFavorite() {
		if(this.isFavorite()) {
			this.removeFavorite();
		} else {
			this.addFavorite();
		}
	}

	public boolean isFavorite() {
		return libraryManager.favoriteItems.contains(this);
	}

	/**
	 * Writes info.xml. The folder is created first so the save has a directory to land in.
	 */
	private void saveInfoFile()
	{
		Element ITEMX = XLib.newNode("item");
		ITEMX.setAttribute("id", this.libraryItemID);
		ITEMX.setAttribute("type", type);
		ITEMX.setAttribute("format", format);
		ITEMX.setAttribute("filename", fileName);
		// loadInfoFile turns any other value back into "new", so an interrupted download restarts
		// from scratch.
		ITEMX.setAttribute("status", permanentStatus); // only 'ok' is saved
		ITEMX.setAttribute("length", String.valueOf(length));

		XLib.addNodeCDATA(ITEMX, "label", label);
		XLib.addNodeCDATA(ITEMX, "url", downloadURL);

		// Save images
		if (imageRefs.size() > 0)
		{
			Element ILX = XLib.addNode(ITEMX, "images"); // image list
			for (ImageReference IR : imageRefs.values())
			{
				Element IX = XLib.addNode(ILX, "image");
				IX.setAttribute("name", IR.name);
				IX.setAttribute("cacheversion", IR.cacheVersion);
				XLib.setCDATA(IX, IR.src);
			}
		}

		checkItemFolder();

		// Save XML
		XLib.saveXML(ITEMX, getInfoPath());
	}

	private boolean isComplete()
	{
		return currentStatus.equals("ok");
	}

	public String itemPath()
	{
		return libraryManager.libraryPath + "/" + this.libraryItemID;
	}

	public String getInfoPath()
	{
		return this.itemPath() + "/info.xml";
	}

	public String getLabel()
	{
		return label == null ? libraryItemID : label;
	}

	/**
	 * Load this item's data from its info.xml file, if present
	 */
	public void loadInfoFile()
	{
		String infoPath = getInfoPath();
		Element itemXML = XLib.loadFile(infoPath);

		if (itemXML != null)
		{
			type = itemXML.getAttribute("type");
			this.format = itemXML.getAttribute("format");

			String status = itemXML.getAttribute("status");
			
			// getAttribute returns "" for a missing attribute, so length keeps its default instead
			// of failing to parse.
			if (!"".equals(itemXML.getAttribute("length")))
			{
				length = Integer.parseInt(itemXML.getAttribute("length"));
			}

			// Determine current and permanent status
			if (status.equals("ok"))
			{
				currentStatus = "ok";
				permanentStatus = "ok";
				progress = 1;
			}
			else
			{
				currentStatus = "new";
				permanentStatus = "";
				progress = 0;
			}

			// setURL ignores null, so a missing url node keeps any URL already set.
			setURL(XLib.getNodeValue(itemXML, "url"));
			fileName = Functions.getString(itemXML.getAttribute("filename"), "data");
			label = XLib.getNodeValue(itemXML, "label");
			downloadURL = XLib.getNodeValue(itemXML, "url");

			getImages(itemXML);
		}
	}

	private void getImages(Element data)
	{
		ImageReference IR;
		Element ILX = XLib.getChildNode(data, "images");
		if (ILX != null)
		{
			for (Element IX : XLib.getChildNodes(ILX, "image"))
			{
				IR = new ImageReference(IX);
				// Images without a name are skipped, since the name is the map key.
				if (!"".equals(IR.name))
					imageRefs.put(IR.name, IR);
			}
		}
	}

	public ImageReference getImageRef(String name)
	{
		return imageRefs.get(name);
	}

	public void addCompletionBlock(Handler.Callback post)
	{
		completionBlocks.add(post);
	}

	public void addFailedBlock(Handler.Callback post)
	{
		failedBlocks.add(post);
	}

	public void addProgressBlock(Handler.Callback post)
	{
		progressBlocks.add(post);
	}

	public void addDeleteBlock(Handler.Callback post)
	{
		deleteBlocks.add(post);
	}

	public void updateStatus()
	{
		libraryManager.runItemEvent("item.status", this);
	}

	public void updateProgress()
	{
		libraryManager.runItemEvent("item.progress", this);
	}

	/**
	 * Drops the download manager before notifying, so a later startDownload creates a fresh one.
	 * The library queue moves on only when the item was actually loading, and only once: the item
	 * is new again.
	 */
	public void cancelDownload()
	{
		if (DOWNLOADMANAGER != null)
		{
			DOWNLOADMANAGER.cancelDownload();
			DOWNLOADMANAGER = null;
		}

		if (currentStatus.equals("loading"))
		{
			currentStatus = "new";
			this.libraryManager.downloadCancelled();
		}
	}

	public void startDownload()
	{
		checkItemFolder();
		currentStatus = "loading";
		progressText = "Loading...";

		// Log the download URL
		Log.e(TAG, "DL:" + downloadURL);

		// A blank URL, or a file name that resolves outside the item folder, ends the attempt
		// here with an error. Failed blocks receive a null Message.
		if(Functions.isBlank(downloadURL) || !isInsideItemFolder(fileName)) {
			//this indicates some kind of error
			currentStatus = "error";
			for (Handler.Callback post : failedBlocks)
			{
				post.handleMessage(null);
			}
			updateStatus();

			return;
		}


		// Any earlier transfer for this item is cancelled so only one writes to the target file.
		if (DOWNLOADMANAGER != null)
		{
			DOWNLOADMANAGER.cancelDownload();
			DOWNLOADMANAGER = null;
		}

		DOWNLOADMANAGER = DownloadManager.asynchronousDownload(downloadURL, itemPath() + "/" + fileName);
		DOWNLOADMANAGER.setCompletionBlock(new Handler.Callback()
		{
			public boolean handleMessage(Message msg)
			{
				// Archives are unpacked before the status becomes ok and is saved, so a saved ok
				// means the contents are in place.
				if (type.equals("zpub"))
				{
					ArchiveManager.decompress(itemPath() + "/" + fileName, true);
				}
				currentStatus = "ok";
				permanentStatus = "ok";
				saveInfoFile();
				// Item blocks run before the status event. The library queue's block starts the
				// next download from here.
				for (Handler.Callback post : completionBlocks)
				{
					post.handleMessage(null);
				}
				updateStatus();
				return false;
			}
		});
		DOWNLOADMANAGER.setProgressBlock(new Handler.Callback()
		{
			public boolean handleMessage(Message msg)
			{
				// arg1 carries progress, arg2 the length and obj the text shown to the user.
				progress = msg.arg1;
				length = msg.arg2;
				progressText = (String) msg.obj;
				for (Handler.Callback post : progressBlocks)
				{
					post.handleMessage(msg);
				}
				updateProgress();
				return false;
			}
		});
		DOWNLOADMANAGER.setFailedBlock(new Handler.Callback()
		{
			public boolean handleMessage(Message msg)
			{
				currentStatus = "error";
				permanentStatus = "";
				for (Handler.Callback post : failedBlocks)
				{
					post.handleMessage(null);
				}
				updateStatus();
				return false;
			}
		});

		DOWNLOADMANAGER.startDownload();
		updateStatus();
	}

	/**
	 * Maps the item type to a viewer name, with zpub opened as "norrorio". Unknown types do nothing.
	 */
	public void OpenItem()
	{
		String T = "";

		if ("zpub".equals(type))
		{
			T = "norrorio";
		}

		if ("video".equals(type))
		{
			T = "video";
		}

		if ("pdf".equals(type))
		{
			T = "pdf";
		}

		if (!T.equals(""))
		{
			APP.OpenLibraryItem(this, T);
		}
	}

	/**
	 * Cancelling comes first, so the queue is released before the files are removed. Delete blocks
	 * get an empty Message.
	 */
	public boolean delete()
	{
		// Cancel download
		if (currentStatus.equals("loading"))
		{
			cancelDownload();
		}

		// Reset status
		currentStatus = "new";
		permanentStatus = "";

		// Remove from favorites
		removeFavorite();

		// Delete files
		deleteItemFolder();
		updateStatus();

		// Notify delete blocks
		Message M = new Message();
		for (Handler.Callback post : deleteBlocks)
		{
			post.handleMessage(M);
		}

		return true;
	}

	public boolean deleteItemFolder()
	{
		File itemDirectory = new File(itemPath());

		File[] fileList = itemDirectory.listFiles();

		// listFiles returns null when the folder does not exist
		if (fileList != null)
		{
			for (int i = 0; i < fileList.length; i++)
			{
				// An unpacked archive may hold folders, which are emptied first.
				if (fileList[i].isDirectory()) libraryManager.deleteFolderContents(fileList[i]);
				fileList[i].delete();
			}
		}

		itemDirectory.delete();
		return !itemDirectory.exists();

	}

	private void checkItemFolder()
	{
		File dir = new File(itemPath());
		if (!dir.exists())
		{
			dir.mkdirs();
		}
	}

	public File loadFile()
	{
		File result = null;
		if (this.fileName != null)
		{
			result = loadFileFromPath(this.fileName);
		}

		return result;
	}

	/**
	 * Generate a File object for a specific filePath, that is contained within the library item folder for this Library Item. Does not do any checking to
	 * see if the file described by the new File object actually exists.
	 * 
	 * @param fileName name of the file inside the item folder
	 * @return the File for that path
	 */
	public File loadFileFromPath(String fileName)
	{
		if (!isInsideItemFolder(fileName))
		{
			return null;
		}
		return new File(itemPath() + "/" + fileName);
	}

	/**
	 * Canonical paths resolve ".." and links. The trailing separator rejects the folder itself and
	 * siblings, e.g. base "/lib/a" does not accept "/lib/ab/x".
	 */
	private boolean isInsideItemFolder(String name)
	{
		try
		{
			String base = new File(itemPath()).getCanonicalPath();
			String target = new File(itemPath() + "/" + name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	@Override
	public int compareTo(LibraryItem other)
	{
		return Integer.compare(this.priority, other.priority);
	}

	public Uri getURI(String url)
	{
		return Uri.parse(url);
	}

	public void setURL(String url)
	{
		if (url != null)
		{
			downloadURL = url;
		}
	}
}
