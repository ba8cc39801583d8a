/*
 * An empty, package-private abstract subclass of PacketHandler that adds nothing to it.
 */
package com.drateto.tcp;

abstract class AbstractCallback extends PacketHandler {

}
