/*
 * Empty class; it declares no fields or methods.
 */
package com.mivetix.core.testingservice;

public class TestDataManager {
}
