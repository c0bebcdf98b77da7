/*
 * Serializable holder for a counter's name, number and hash string.
 */
package net.ralnolin.egg3;

import java.io.Serializable;

public class Counter implements Serializable {
    protected String mHash;
    protected String mName;
    protected Long mNumber;
}
