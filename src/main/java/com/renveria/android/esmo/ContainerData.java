/*
 * Downloads an XML document from a URL and parses it with the given SAX handler, returning the
 * list that handler collected. Any setup, connection or parse failure is logged, and the
 * connection and parse failures return null.
 */
package com.renveria.android.esmo;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ContainerData {

    @SuppressWarnings("rawtypes")
    public static ArrayList<?> getDatas(String strUrl, DefaultHandler handler) {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Namespace awareness fills the local name that handlers such as BookParseurXML match on.
        spf.setNamespaceAware(true);
        // Do not resolve external entities from the downloaded document
        try {
            // If these features cannot be set, the error is only logged and parsing goes on with
            // the parser defaults.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException | SAXException e) {
            e.printStackTrace();
        }

        SAXParser sp = null;
        try {
            sp = spf.newSAXParser();
        } catch (ParserConfigurationException | SAXException e) {
            e.printStackTrace();
        }
        URL url = null;
        try {
            Log.d("spawnInt","Url correcte : " + strUrl);
            url = new URL(strUrl);

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }

        InputStream in = null;
        try {
            URLConnection conn = url.openConnection();
            // Requests an uncompressed response body.
            conn.setRequestProperty("Accept-Encoding", "identity");
            in = conn.getInputStream();
            Log.d("spawnInt", "connexion effectué");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (in == null)
            return null;

        ArrayList<?> result = null;
        try {
            Log.d("spawnInt",in.toString());
            sp.parse(in, handler);
            // The handler must also implement WebserviceHandler, or this cast fails.
            result = ((WebserviceHandler) handler).getData();

        } catch (SAXException | IOException e) {
            e.printStackTrace();
            // A parse error returns null even if the handler had already collected some items.
            return null;
        } finally {
            // The stream is closed on every path once opened; errors while closing are ignored.
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return result;

    }
}
