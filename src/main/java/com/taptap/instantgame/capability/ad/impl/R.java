package com.taptap.instantgame.capability.ad.impl;

public final class R {
    private R() {
    }
  }
