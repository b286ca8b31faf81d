/*
 * A login callback under its own type for account switches; it adds no methods.
 */
package com.selvivio.notifier;

public interface SwitchAccountNotifier extends LoginNotifier{
}
