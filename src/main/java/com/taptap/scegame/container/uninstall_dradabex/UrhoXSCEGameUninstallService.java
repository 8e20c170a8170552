/*
 * Declares a subclass of SCEUninstallService with one nested subclass, and publishes both classes
 * together in the static serviceClasses list.
 */
package com.taptap.scegame.container.uninstall_dradabex;

import java.util.List;

import sdk.dradabex.embed.SCEUninstallService;

import kotlin.collections.CollectionsKt;

public class UrhoXSCEGameUninstallService extends SCEUninstallService {
  public static final List serviceClasses=CollectionsKt.listOf(new Class[]{UrhoXSCEGameUninstallService.class, UrhoXSCEGameUninstallService1.class});

  public static final class UrhoXSCEGameUninstallService1 extends UrhoXSCEGameUninstallService {
  }
}
