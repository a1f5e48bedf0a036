package com.sydador.tourism.net.dataAccess;

/**
 * Listener type held by a Loader (see Loader.setListener). No callback is defined, because no
 * loader reports through it.
 */
public interface LoaderListener {
}
