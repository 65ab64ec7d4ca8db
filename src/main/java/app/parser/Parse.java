/*
 * Downloads an XML feed and turns each item element into a CurrentPlayListBean, collected in the
 * instance's list. getItem builds a namespace-aware SAX reader, with external entities turned off
 * where the parser allows it, and streams the URL's content into it. The inner handler fills a
 * bean as elements open, text arrives and elements close. Errors with the URL, the network or the
 * parsing are printed and swallowed, so the caller gets whatever items were finished before the
 * failure, possibly none. The list lives on the Parse object and is never cleared, so a second
 * getItem call on the same instance appends the second feed to the first.
 */
package app.parser;

import android.content.Context;

import app.bean.CurrentPlayListBean;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Parse {

    private ArrayList<CurrentPlayListBean> list = new ArrayList<CurrentPlayListBean>();

    /**
     * Returns the instance's own list, not a copy; later calls keep adding to this same object.
     */
    public ArrayList<CurrentPlayListBean> getItem(String url, Context mContext) {

        try {
            URL rssUrl = new URL(url);

            SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
            // The handler matches on localName, which only a namespace-aware parser fills in; Android's
            // parser is one by default, others are not.
            mySAXParserFactory.setNamespaceAware(true);
            SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
            XMLReader myXMLReader = mySAXParser.getXMLReader();
            // With external entities off, the parser does not fetch other resources that the
            // feed's DTD names.
            try {
                myXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                myXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // the parser does not support these features; go on without them
            }

            RSSHandler myRSSHandler = new RSSHandler();
            myXMLReader.setContentHandler(myRSSHandler);
            // try-with-resources closes the stream even when parsing throws.
            try (InputStream in = rssUrl.openStream()) {
                InputSource myInputSource = new InputSource(in);
                myXMLReader.parse(myInputSource);
            }

        } catch (MalformedURLException e) {

            e.printStackTrace();
        } catch (ParserConfigurationException e) {

            e.printStackTrace();
        } catch (SAXException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
        return list;
    }

    /**
     * As an inner class it adds each finished bean straight into the outer list.
     */
    private class RSSHandler extends DefaultHandler {

        /**
         * Bean for the item being read; replaced each time an item element opens.
         */
        private CurrentPlayListBean obj;

        /**
         * Each buffer is reset when its element opens and copied to the bean when it closes, so
         * these first values, No Title included, never reach a bean.
         */
        private String strLink = "";
        private String strTitle = "No Title";
        private String strImage = "";
        private String strGenre = "";
        private String strLocation = "";

        /**
         * The open flags send characters() text to the matching buffers. isItemElementClose stops
         * a stray item end tag from adding the same bean again.
         */
        private boolean isItemElementOpen = false;
        private boolean isItemElementClose = true;
        private boolean isTitleElementOpen = false;
        private boolean isImageElementOpen = false;
        private boolean isLocationElementOpen = false;
        private boolean isLinkElementOpen = false;
        private boolean isGenreElementOpen = false;

        @Override
        public void startDocument() throws SAXException {

        }

        @Override
        public void endDocument() throws SAXException {

        }

        @Override
        public void startElement(String namespaceURI, String localName,

                                 String qName, Attributes atts) throws SAXException {
            // Names are compared ignoring case, so ITEM or Title match as well. Each check stands
            // alone, with no tracking of nesting.
            if (localName.equalsIgnoreCase("item")) {
                isItemElementOpen = true;
                isItemElementClose = false;
                // An item opened before the last one closed replaces obj, and the unfinished bean
                // is never added.
                obj = new CurrentPlayListBean();
            }
            if (localName.equalsIgnoreCase("title")) {
                isTitleElementOpen = true;
                strTitle = "";
            }
            if (localName.equalsIgnoreCase("location")) {
                isLocationElementOpen = true;
                strLocation = "";
            }
            if (localName.equalsIgnoreCase("link")) {
                isLinkElementOpen = true;
                strLink = "";
            }
            if (localName.equalsIgnoreCase("genre")) {
                isGenreElementOpen = true;
                strGenre = "";
            }
            if (localName.equalsIgnoreCase("img")) {
                isImageElementOpen = true;
                strImage = "";
            }
        }

        @Override
        public void characters(char ch[], int start, int length)
                throws SAXException {
            // When several flags are open at once, for example text inside a link nested in a
            // title, the same text is added to each of those buffers.
            String strCharacters = new String(ch, start, length);
            if (isTitleElementOpen) {
                strTitle = strTitle + strCharacters;
            }
            if (isLinkElementOpen) {
                // The parser may split the text into several characters() calls, so each piece is
                // appended; every semicolon in it is dropped.
                strLink = strLink + strCharacters.replace(";", "");
            }
            if (isImageElementOpen) {
                strImage = strImage + strCharacters;
            }
            if (isLocationElementOpen) {
                strLocation = strLocation + strCharacters;
            }
            if (isGenreElementOpen) {
                strGenre = strGenre + strCharacters;
            }
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qName)
                throws SAXException {

            // The bean is added when its item closes, after its child fields were set by their own
            // end tags.
            if (localName.equalsIgnoreCase("item") && isItemElementClose == false) {
                list.add(obj);
                isItemElementClose = true;
                isItemElementOpen = false;
            }
            if (localName.equalsIgnoreCase("title")) {
                // A title outside any item, such as the channel's own, is still read into strTitle
                // but never stored.
                if (this.isItemElementOpen) {
                    obj.setTitle(strTitle);
                }
                isTitleElementOpen = false;
            }
            if (localName.equalsIgnoreCase("genre")) {
                if (this.isItemElementOpen) {
                    obj.setGenre(strGenre);
                }
                isGenreElementOpen = false;
            }
            if (localName.equalsIgnoreCase("link")) {
                if (this.isItemElementOpen) {
                    obj.setLink(strLink);
                }
                isLinkElementOpen = false;
            }
            if (localName.equalsIgnoreCase("location")) {
                if (this.isItemElementOpen) {
                    obj.setLocation(strLocation);
                }
                isLocationElementOpen = false;
            }
            if (localName.equalsIgnoreCase("img")) {
                if (this.isItemElementOpen) {
                    obj.setImage(strImage);
                }
                isImageElementOpen = false;
            }
        }
    }
}
