package com.obvizo.recyclerindicator;

/**
 * Base of the display options an indicator gives to its cells.
 */
public class BaseUIParameters {
}
