/*
 * Base home list entry whose type defaults to contact; subclasses override getType.
 */
package com.vellerex.italk.gui.models;

public class HomeItem {


        public PttHomeType getType() {
            return PttHomeType.contact;
        }

}
