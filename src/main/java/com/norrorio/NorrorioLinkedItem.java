/*
 * Tracks one item parsed from an XML element of a document view. It reads the item's attributes
 * and its prop children, builds a local file path under the document's item folder, and downloads
 * the file named by the "src" property. The item is its own downloader delegate: it copies the
 * downloader's status and byte counts into its own fields and reports each change back to the
 * parent document. If the file already exists inside the item folder when the item is built, the
 * item counts as loaded, so later startDownload calls do nothing.
 */
package com.norrorio;

import com.telnerel.data.FileDownloader;
import com.telnerel.data.FileDownloaderDelegate;
import com.telnerel.data.XLib;
import com.telnerel.util.Functions;
import com.norrorio.ui.NorrorioDocumentView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public class NorrorioLinkedItem implements FileDownloaderDelegate
{
	protected static final String TAG = "NorrorioLinkedItem";
		
	public String id = "";
	public String type = "";
	public String linkMode = "";
	public String status = "";
	public boolean isOK = false;
	public boolean isPreload = false;
	
	public long bytesLoaded = 0;
	public long bytesTotal = 0;
	
	public HashMap<String, String> properties = new HashMap<String, String>();
	
	public FileDownloader downloader = null;
	public String filePath = "";
	public String fileExtension = "";
	

	public NorrorioDocumentView parentDocument;
	
	public NorrorioLinkedItem(Element itemXML, NorrorioDocumentView norrorioDocument)
	{
		this.id = itemXML.getAttribute("id");
		this.type = itemXML.getAttribute("type");
		this.linkMode = itemXML.getAttribute("linkmode");
		this.isPreload = this.linkMode.equals("preload");
		this.parentDocument = norrorioDocument;
		this.fileExtension = Functions.getString(itemXML.getAttribute("extension"), "");
		// The path joins the document's item folder, the id and the optional extension; for id
		// "a1" and extension ".pdf" under folder F it is F/a1.pdf.
		this.filePath = this.parentDocument.itemPath + "/" + this.id + this.fileExtension;
		
		ArrayList<Element> props = XLib.getChildNodes(itemXML, "prop");
		for( int i=0; i< props.size(); i++ )
		{
			Element propXML = props.get(i);
			String value = XLib.getValue(propXML);
			// If a prop name appears twice, the later value overwrites the earlier one.
			this.properties.put( propXML.getAttribute("name"), value );
		}
		
		// an already downloaded file counts as loaded
		File file = new File( this.filePath );
		if( this.isInItemFolder( this.filePath ) && file.exists() )
		{
			this.status = "ok";
			this.isOK = true;
		}
	}
	
	/**
	 * Both paths are resolved canonically before the target's parents are walked, so an id with
	 * ".." segments that leads out of the folder returns false; any IOException during resolution
	 * also returns false.
	 */
	private boolean isInItemFolder( String path )
	{
		try
		{
			File base = new File( this.parentDocument.itemPath + "/" ).getCanonicalFile();
			File target = new File( path ).getCanonicalFile();
			for( File f = target.getParentFile(); f != null; f = f.getParentFile() )
			{
				if( f.equals( base ) )
					return true;
			}
		}
		catch( IOException e ){}
		return false;
	}
	
	public String getProperty( String key )
	{
		return this.properties.get(key);
	}
	
	public boolean isLoading()
	{
		if( this.isOK )
			return false;
		return this.status.equals("loading");
	}
	
	public void startDownload()
	{
		if( this.isOK ) return;
		
		this.status = "loading";
		
		if( this.downloader != null ) this.downloader = null;
		
		this.downloader = new FileDownloader();
		this.downloader.delegate = this;

		// The download goes to this temp path first, and the final path is passed alongside it.
		String tempFilePath = this.parentDocument.itemPath + "/temp_" + this.id + this.fileExtension;
		
		// Both paths must stay inside the item folder; otherwise the item is marked "error" and
		// the document is told at once, and no download starts.
		if( !this.isInItemFolder( this.filePath ) || !this.isInItemFolder( tempFilePath ) )
		{
			this.downloader = null;
			this.isOK = false;
			this.status = "error";
			this.parentDocument.updatePreloadStatus(this);
			return;
		}
		
		this.downloader.showAlertOnError = true;
		this.downloader.startDownloadURL( this.getProperty("src"), this.filePath, tempFilePath);		
	}
	
	/**
	 * Clearing the status makes isLoading return false; a completed item is left untouched.
	 */
	public void stopDownload()
	{
		if( this.isOK ) return;
		this.status = "";
		if( this.downloader != null )
			this.downloader.cancel();
	}
	
	@Override
	public void onDownloadStatus( FileDownloader df )
	{
		// Any status other than "complete" is copied as it is, and isOK is cleared.
		if( df.status.equals("complete") )
		{
			this.status = "ok";
			this.isOK = true;
		}
		else 
		{
			this.isOK = false;
			this.status = df.status;
		}		
		
		this.parentDocument.updatePreloadStatus(this);
	}

	@Override
	public void onDownloadProgress( FileDownloader df )
	{
		this.bytesTotal = df.bytesTotal;
		this.bytesLoaded = df.bytesLoaded;
		this.parentDocument.updatePreloadProgress(this);
	}
}
