/*
 * Process-wide singleton holding one GeoModelService, built eagerly when this class initializes,
 * so its first use already queries CLASS_INFO.
 */
package com.galnovan.service.core;

public class ServiceRegistry {
    private static ServiceRegistry instance = new ServiceRegistry();
    private GeoModelService modelService = new GeoModelService();

    public static ServiceRegistry getInstance() {
        return instance;
    }

    public GeoModelService getModelService() {
        return modelService;
    }
}
