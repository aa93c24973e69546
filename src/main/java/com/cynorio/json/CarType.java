package com.cynorio.json;

/**
 * A car type offered at registration.
 */
public class CarType extends NamedItem {
}
