// Stand-in for the ksoap2 library's SoapPrimitive: a simple answer element such as
// <XResult>text</XResult>, whose text is given back by toString().
package org.ksoap2.serialization;

public class SoapPrimitive {

    final String namespace;
    final String name;
    final String value;

    SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    /** The element's text, unescaped. */
    @Override
    public String toString() {
        return value;
    }
}
