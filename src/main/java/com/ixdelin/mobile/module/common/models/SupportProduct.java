package com.ixdelin.mobile.module.common.models;

/**
 * The product the customer-service chat is about, kept by the application while the chat is open.
 */
public class SupportProduct {
}
