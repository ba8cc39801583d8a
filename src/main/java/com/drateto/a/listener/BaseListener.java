/*
 * Empty marker interface that the listener callback interfaces extend.
 */
package com.drateto.a.listener;

public interface BaseListener {
}
