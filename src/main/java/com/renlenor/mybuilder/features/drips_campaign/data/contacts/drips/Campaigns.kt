package com.renlenor.mybuilder.features.drips_campaign.data.contacts.drips

/**
 * Gson body of an API response. Nothing in the app reads its fields.
 */
class Campaigns
