/*
 * Declares an empty public class with no fields or methods.
 */
package com.milelio.shad.engine.seadragon.integration.ability.base.mdrs.common;

public class TransactionStatusContext {
}
