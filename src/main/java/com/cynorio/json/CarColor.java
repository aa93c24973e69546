package com.cynorio.json;

/**
 * A car colour offered at registration.
 */
public class CarColor extends NamedItem {
}
