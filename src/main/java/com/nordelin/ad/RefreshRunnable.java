/*
 * Each run calls the parent AdView's ad refetch.
 */
package com.nordelin.ad;

final class RefreshRunnable implements Runnable {
    private AdView view;

    RefreshRunnable(AdView parent) {
        this.view = parent;
    }

    @Override
    public final void run() {
        view.refetchAd();
    }
}
