package com.cyrevan.adsdk;

public interface AdListener {
}
