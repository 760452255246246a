package com.sap.mw.idoc.jco;

/**
 * Declares no fields or methods, so it holds no state.
 */
class JCoIDoc$1{}
