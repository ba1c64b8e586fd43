/*
 * Concrete list type of device objects, which lets Gson fill the user's devices array without
 * generic type information.
 */
package com.seldetra.smarthome.smarthome.models;

import java.util.ArrayList;

public class devices extends ArrayList<device> {
}
