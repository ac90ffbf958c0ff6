/*
 * Plain enum with two constants, goCoin and goPoint, carrying no extra data.
 */
package com.pelverio.goCatch.rewards.enums;

public enum CurrencyType {
  goCoin,
  goPoint
}
