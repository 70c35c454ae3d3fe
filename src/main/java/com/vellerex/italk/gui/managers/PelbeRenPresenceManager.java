/*
 * Passes presence requests for a destination straight to the service held by
 * ServiceConnectionManager, and does nothing when no service is bound.
 */
package com.vellerex.italk.gui.managers;

import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class PelbeRenPresenceManager {

    @Bean
    ServiceConnectionManager serviceConnectionManager;

    public void requestPelbeRenPresence(String destination) {
        if(serviceConnectionManager.getBoundService() == null){ return; }
        serviceConnectionManager.getBoundService().requestPelbeRenPresence(destination);
    }

}
