package com.belsatra.weixiao.controller.custom;

/**
 * The growth space's requests.
 */
public class GrowthController extends BaseController {
}
