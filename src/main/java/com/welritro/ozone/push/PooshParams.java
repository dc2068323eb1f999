/*
 * Serializable holder for a map of client parameters, which stays null until someone assigns it.
 */
package com.welritro.ozone.push;

import java.io.Serializable;
import java.util.HashMap;

public class PooshParams implements Serializable
{
    private static final long serialVersionUID = 1L;
    public HashMap<String, String> clientParams = null;

}
