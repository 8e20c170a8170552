package com.tapsdk.tapad.internal.runtime.plugin;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** The containers a provider draws its own attribution views into (logo, download bar ...). */
public final class ProviderAttributionSlots {
    private final List<ViewGroup> slots = new ArrayList<>();

    public synchronized void add(ViewGroup slot) {
        if (slot != null && !slots.contains(slot)) {
            slots.add(slot);
        }
    }

    public synchronized boolean contains(ViewGroup slot) {
        return slots.contains(slot);
    }

    public synchronized List<ViewGroup> snapshot() {
        return new ArrayList<>(slots);
    }
}
