/*
 * Map base layer choice: vector drawing or satellite imagery.
 */
package com.vellerex.italk.gui.models;

public enum MapStyleType
{
    Vector,
    Satellite
}
