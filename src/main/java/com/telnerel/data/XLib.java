/*
 * Static helpers around the W3C DOM: parse XML from a file, stream, string or private app file
 * into a root Element, build and query element trees, and write them back out with Android's
 * XmlSerializer. Parsing goes through loadXMLStream or loadXML with external entities switched
 * off, and failures come back as null instead of exceptions. Saving serializes through
 * getXMLString and the recursive writeElement, then writes to a path or to app-private storage;
 * saveXMLInternal and loadXMLInternal round-trip the same file name. The child lookups look only
 * at direct children, while findDescendantNode searches the whole subtree.
 */
package com.telnerel.data;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

public class XLib {

    private static final String TAG = "XLib";

    /**
     * Returns null when the file can't be opened or the parse fails; the stream is closed after
     * parsing, and any close error is ignored.
     */
    public static Element loadFile(String filePath) {
        FileInputStream FS;

        try {
            FS = new FileInputStream(filePath);

        } catch(FileNotFoundException e) { Log.d(TAG, "FNF"); return null; }

        Element E = loadXMLStream(FS);
        try { FS.close(); } catch(IOException e) { }
        return E;
    }

    // Turns off resolving of external entities where the parser supports it
    private static void disableExternalEntities(DocumentBuilderFactory dbf) {
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) { }
        // Sits outside the try, so it is applied even when a setFeature call throws.
        dbf.setExpandEntityReferences(false);
    }

    /**
     * Any exception, whether from configuration, I/O or malformed XML, is printed and yields null.
     * normalize merges adjacent text nodes and drops empty ones, so getValue sees a run of text as
     * one first child.
     */
    public static Element loadXMLStream(InputStream stream) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            disableExternalEntities(dbf);
            DocumentBuilder db = dbf.newDocumentBuilder();

            Document dom = db.parse(stream);
            Element rootElement = dom.getDocumentElement();
            rootElement.normalize();

            return rootElement;

        } catch (Exception e) { e.printStackTrace(); }

        return null;
    }

    /**
     * A null string makes getBytes throw inside the try, so the result is null instead of an
     * exception.
     */
    public static Element loadXML(String s) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            disableExternalEntities(dbf);
            DocumentBuilder db = dbf.newDocumentBuilder();

            Document dom = db.parse(new InputSource(new ByteArrayInputStream(s.getBytes())));
            Element rootElement = dom.getDocumentElement();
            rootElement.normalize();

            return rootElement;

        } catch (Exception e) { e.printStackTrace(); }

        return null;
    }

    public static Document newDocument() {
        Document dom;

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        DocumentBuilder db;

        try {
            db = dbf.newDocumentBuilder();

            dom = db.newDocument();

        } catch (ParserConfigurationException e) { e.printStackTrace(); return null; }

        return dom;
    }

    /**
     * Each call makes a new document and makes the element its root, so children added with
     * addNode share that owner document.
     */
    public static Element newNode(String nodeName) {
        Document dom = newDocument();

        Element E = dom.createElement(nodeName);

        return (Element)dom.appendChild(E);
    }

    /**
     * The new element is created by the target's own document, because DOM refuses to append a
     * node that belongs to another document.
     */
    public static Element addNode(Element targetNode, String nodeName) {
        return (Element) targetNode.appendChild(targetNode.getOwnerDocument().createElement(nodeName));
    }

    public static Element addNodeText(Element targetNode, String nodeName, String textValue) {
        Element E = addNode(targetNode, nodeName);

        setText(E, textValue);

        return E;
    }

    public static Element addNodeCDATA(Element targetNode, String nodeName, String cDataValue) {
        Element E = addNode(targetNode, nodeName);

        setCDATA(E, cDataValue);

        return E;
    }

    /**
     * Appends rather than replaces: setText(E, "a") followed by setText(E, "b") leaves two text
     * nodes, which serialize as "ab".
     */
    public static Element setText(Element targetNode, String textValue) {
        Text TN = targetNode.getOwnerDocument().createTextNode(textValue);

        targetNode.appendChild(TN);

        return targetNode;
    }

    public static Element setCDATA(Element targetNode, String cDataValue) {
        CDATASection CD = targetNode.getOwnerDocument().createCDATASection(cDataValue);

        targetNode.appendChild(CD);

        return targetNode;
    }

    /**
     * Checks direct children only, in document order, and returns the first whose node name
     * matches, or null when none does.
     */
    public static Element getChildNode(Element sourceNode, String nodeName) {

        NodeList NL = sourceNode.getChildNodes();

        for(int i = 0; i < NL.getLength(); i ++) {

            if( NL.item(i).getNodeName().equals(nodeName)) {
                return (Element)NL.item(i);
            }
        }
        return null;
    }

    /**
     * Direct element children only; text and comments between them are skipped.
     */
    public static ArrayList<Element> getChildNodes(Element sourceNode) {

        ArrayList<Element> XL = new ArrayList<Element>();

        NodeList SNL = sourceNode.getChildNodes();

        for (int i = 0; i < SNL.getLength(); i++) {
            if (SNL.item(i) instanceof Element) XL.add( (Element)SNL.item(i) );
        }
        return XL;
    }

    /**
     * Matches are returned in document order; the list is empty when nothing matches.
     */
    public static ArrayList<Element> getChildNodes(Element sourceNode, String nodeName) {

        ArrayList<Element> XL = new ArrayList<Element>();

        NodeList SNL = sourceNode.getChildNodes();

        for (int i = 0; i < SNL.getLength(); i++) {
            if( SNL.item(i).getNodeName().equals(nodeName) )
            {
                XL.add( (Element)SNL.item(i) );
            }
        }
        return XL;
    }

    /**
     * Searches the whole subtree in document order and returns the first match, or null, since
     * item(0) of an empty NodeList is null.
     */
    public static Element findDescendantNode(Element sourceNode, String nodeName) {
        return (Element) sourceNode.getElementsByTagName(nodeName).item(0);
    }

    /**
     * A node has only one type, so at least one of the two checks holds and NV always becomes the
     * first child's node value. For example, <name>Ann</name> gives "Ann", while <name><b/></name>
     * gives "" because an element's value is null. It also gives "" when no child is named
     * nodeName.
     */
    public static String getNodeValue(Element sourceNode, String nodeName) {

        Element E = getChildNode(sourceNode, nodeName);

        if(E == null) { return ""; }

        String NV = "";

        Node FC = E.getFirstChild();

        if(FC != null) {
            if(FC.getNodeType() != Node.TEXT_NODE) NV = FC.getNodeValue();
            if(FC.getNodeType() != Node.CDATA_SECTION_NODE) NV = FC.getNodeValue();
        }

        if(NV == null) { NV = ""; }

        return NV;
    }

    /**
     * Same rule as getNodeValue, applied to E itself; leading whitespace before a CDATA section
     * would be returned in place of the CDATA content.
     */
    public static String getValue(Element E) {
        String NV = "";
        Node FC = E.getFirstChild();
        // An empty element reads as "".
        if(FC == null) { return NV; }
        if(FC.getNodeType() != Node.TEXT_NODE) NV = FC.getNodeValue();
        if(FC.getNodeType() != Node.CDATA_SECTION_NODE) NV = FC.getNodeValue();
        if(NV == null) { NV = ""; }
        return NV;
    }

    /**
     * Refuses a null or empty serialization. Any existing file is deleted before the append-mode
     * writer opens, so the file holds only the new string. Success is judged by the file existing
     * afterwards, and any exception gives false.
     */
    public static Boolean saveXML(Element E, String filePath) {
        Boolean saved = false;

        String S = getXMLString(E);

        if(S == null) {
            Log.d(TAG, "is Null");
            return false;
        }
        if(S.equals("")) {
            Log.d(TAG, "is Blank");
            return false;
        }

        FileWriter writer;

        try {
            File xFile = new File(filePath);

            if(xFile.exists()) {
                xFile.delete();
            }

            writer = new FileWriter(xFile, true);

            try {
                writer.append(S);
            } finally {
                writer.close();
            }

            saved = xFile.exists();

        } catch(Exception e) { }

        return saved;
    }

    /**
     * MODE_PRIVATE replaces any existing file of that name in the app's private storage. The
     * result is true only after both the write and the close finish.
     */
    public static Boolean saveXMLInternal(Element E, Context context, String filename) {
        Boolean saved = false;

        String S = getXMLString(E);

        if(S == null) {
            Log.d(TAG, "is Null");
            return false;
        }
        if(S.equals("")) {
            Log.d(TAG, "is Blank");
            return false;
        }

        try {

            FileOutputStream FOS = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                FOS.write(S.getBytes());
            } finally {
                FOS.close();
            }

            saved = true;

        } catch(Exception e) { }

        return saved;
    }

    /**
     * Returns null when the file is missing or unreadable or its content fails to parse. The
     * one-byte buffer means one read call per byte.
     */
    public static Element loadXMLInternal(Context context, String filename) {
        try {
            FileInputStream fis = context.openFileInput(filename);
            // Collect raw bytes first so multi-byte characters are decoded intact
            ByteArrayOutputStream fileContent = new ByteArrayOutputStream();

            byte[] buffer = new byte[1];
            int count;
            try {
                while ((count = fis.read(buffer)) != -1) {
                    fileContent.write(buffer, 0, count);
                }
            } finally {
                fis.close();
            }
            // Decodes with the platform default charset, the same one saveXMLInternal's getBytes
            // used to encode.
            String S = fileContent.toString();

            return loadXML(S);

        } catch (Exception e) { }

        return null;
    }

    /**
     * Returns null when serialization throws. startDocument is never called, so the output has no
     * XML declaration.
     */
    public static String getXMLString(Element E) {
        String S = null;

        try {

            XmlSerializer XS = android.util.Xml.newSerializer();
            StringWriter SW = new StringWriter();
            XS.setOutput(SW);
            writeElement(E, XS);
            // Closes any open tags and flushes the serializer into the StringWriter before its
            // content is read.
            XS.endDocument();
            S = SW.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return S;
    }

    public static void log(String T, Element E) {
        if(E == null) { Log.d(T, "XML is NULL"); return; }
        Log.d(T, getXMLString(E));
    }

    /**
     * Recurses depth first and writes attributes before children, all in the empty namespace. Only
     * CDATA, element and text children are written, so comments and processing instructions are
     * dropped.
     */
    private static void writeElement(Element E, XmlSerializer XS) throws Exception {

        XS.startTag("", E.getNodeName());

        NamedNodeMap AL = E.getAttributes();

        for(int k = 0; k < AL.getLength(); k++) {
            Attr AI = (Attr)AL.item(k);

            XS.attribute("", AI.getNodeName(), AI.getNodeValue());
        }

        NodeList CNL = E.getChildNodes();

        for(int i = 0, j = CNL.getLength(); i < j; i++) {
            Node CN = CNL.item(i);

            short NT = CN.getNodeType();

            if(NT == Node.CDATA_SECTION_NODE) {
                XS.cdsect(CN.getNodeValue());
            }

            if(NT == Node.ELEMENT_NODE) {
                writeElement((Element)CN, XS);
            }

            if(NT == Node.TEXT_NODE) {
                XS.text(CN.getNodeValue());
            }
        }

        XS.endTag("", E.getNodeName());
    }
}
