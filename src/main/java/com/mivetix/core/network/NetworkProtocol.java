package com.mivetix.core.network;

/** Network protocol type. */
public enum NetworkProtocol {
    TCP, UDP, WS, HTTP, HTTPS, RPC
}
