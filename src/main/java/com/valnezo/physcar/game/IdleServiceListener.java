/*
 * A ServiceListener whose every callback does nothing. While it is the listener, connection,
 * discovery and packet events are dropped.
 */
package com.valnezo.physcar.game;

import android.bluetooth.BluetoothDevice;

import com.valnezo.bluetooth.Packet;
import com.valnezo.bluetooth.ServiceListener;

/**
 * Set by startRace once the race has been handed on: every Bluetooth event is ignored.
 */
final class IdleServiceListener implements ServiceListener
{
    @Override
    public final void onConnected() {
    }
    
    @Override
    public final void onNewIncoming() {
    }
    
    @Override
    public final void onServerStarted() {
    }
    
    @Override
    public final void onConnectGaveUp() {
    }
    
    /**
     * A lost connection is not reported anywhere either.
     */
    @Override
    public final void onConnectionLost(final int index) {
    }
    
    @Override
    public final void onDeviceFound(final BluetoothDevice device) {
    }
    
    @Override
    public final void onDiscoverable() {
    }
    
    /**
     * Packets that arrive after the switch are discarded here.
     */
    @Override
    public final void onPacket(final Packet packet, final int index) {
    }
}
