package com.milelio.shad.engine.seadragon.model;

/**
 * A log message of a function run, as listed in JsFunctionExecuteResult.msgList.
 */
public class LogContent {
}
