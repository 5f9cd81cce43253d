/*
 * Empty class with no fields or methods.
 */
package com.SelveRio.PrivateCloud.items;

public class HdCapacity {
}
