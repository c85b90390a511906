/*
 * Holds what is known of one document: its type, local path, source, share link, MIME type and
 * library item. openDocument hands a document to the application according to its docType.
 */
package com.telnerel.appbuilder;

import com.telnerel.library.LibraryItem;
import com.telnerel.util.Functions;

public class DocInfo
{
    public String docType = "";

    public String filePath = "";
    public String src = "";
    public String shareURL = "";
    
    public String mimeType = "";
    
    public LibraryItem libraryItem = null;

    public static void openDocument(TelnerelApplication APP, DocInfo doc)
    {
        if(doc.docType.equals("video")) {

            // For video, a non-blank local filePath wins over src. When both are blank, nothing is
            // opened.
            if(Functions.isNotBlank(doc.filePath))
            {
                APP.OpenLocalVideo(doc.filePath);
            }
            else if(Functions.isNotBlank(doc.src))
            {
                APP.OpenVideoPlayer(doc.src);
            }
        }
        else if(doc.docType.equals("pdf")) {

        }
        else if(doc.docType.equals("norrorio"))
        {

        }
        else if(doc.docType.equals("zpub"))
        {

        }

    }
}
