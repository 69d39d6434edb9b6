/*
 * Contract for a source that returns its fetched items as a list.
 */
package com.renveria.android.esmo;

import java.util.ArrayList;

public interface WebserviceHandler {
	ArrayList<?> getData();
}
