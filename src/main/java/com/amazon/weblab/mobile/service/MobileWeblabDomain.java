/*
 * Sent by ServiceRequest as the domain query parameter, under the constant's name.
 */
package com.amazon.weblab.mobile.service;

/**
 * Domain of the weblabs the service allocates: development, pilot or production experiments.
 */
public enum MobileWeblabDomain {
    DEVELOPMENT,
    PILOT,
    PROD
}
