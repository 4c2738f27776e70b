package com.minonix.iportal.event;

/**
 * Posted by InitUtil once the client config has been loaded from the portal server and stored.
 */
public class InitClientConfigEvent {
}
