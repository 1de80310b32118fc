// Stand-in for the ksoap2 library's SoapObject: an element with a namespace and a name whose
// properties (name/value pairs, in the order added) become its child elements. It is both the
// request the app builds and the complex answer an envelope reads.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<>();
    final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a child element; the value is a String, a number, a Boolean, an array or a SoapObject. */
    public void addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
    }

    /** Like "Method{name1=value1; name2=value2; }". */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (int i = 0; i < propertyNames.size(); i++) {
            Object value = propertyValues.get(i);
            text.append(propertyNames.get(i)).append('=')
                    .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value)
                    .append("; ");
        }
        return text.append('}').toString();
    }
}
