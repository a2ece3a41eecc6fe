package dev.msa.pin;

public final class BuildConfig {
}
