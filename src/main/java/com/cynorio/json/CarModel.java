package com.cynorio.json;

/**
 * A car model offered at registration.
 */
public class CarModel extends NamedItem {
}
