package com.ixdelin.mobile.module.common.mvp.view;

/**
 * A screen driven by a presenter: its contract's View interface extends this one.
 */
public interface BaseView {
}
