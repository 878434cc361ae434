package com.dorvarix.android.flip.util;

/**
 * The XStream the app's DAOs use: the library's, with the app's model types allowed (the library
 * forbids every type not listed) and elements the models don't have skipped instead of failing.
 */
public class XStream extends com.thoughtworks.xstream.XStream {

    public XStream() {
        super();
        allowTypesByWildcard(new String[] { "com.dorvarix.android.flip.**" });
        ignoreUnknownElements();
    }
}
