package com.amazon.minerva.client.thirdparty.api;

import android.content.Context;

import com.amazon.minerva.client.thirdparty.api.callback.MetricRecordCallback;
import com.amazon.minerva.client.thirdparty.api.callback.MetricRecordStatus;
import com.amazon.minerva.client.thirdparty.compliance.ChildProfileVerifier;
import com.amazon.minerva.client.thirdparty.compliance.UserControlVerifier;
import com.amazon.minerva.client.thirdparty.transport.OAuthProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the Minerva SDK's client builder (the SDK is not served). The client writes each
 * event to the log through slf4j instead of uploading it. It records nothing for a child profile
 * or while usage collection is off, and reports an event without group or schema id as invalid.
 */
public final class AmazonMinervaAndroidClientBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(AmazonMinervaAndroidClientBuilder.class);

    private String region;
    private String deviceType;
    private ChildProfileVerifier childProfileVerifier;
    private UserControlVerifier userControlVerifier;

    private AmazonMinervaAndroidClientBuilder() {
    }

    public static AmazonMinervaAndroidClientBuilder standard(Context context) {
        return new AmazonMinervaAndroidClientBuilder();
    }

    public AmazonMinervaAndroidClientBuilder withRegion(String region) {
        this.region = region;
        return this;
    }

    public AmazonMinervaAndroidClientBuilder withDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public AmazonMinervaAndroidClientBuilder withOAuthProvider(OAuthProvider oAuthProvider) {
        return this;
    }

    public AmazonMinervaAndroidClientBuilder withChildProfileVerifier(ChildProfileVerifier childProfileVerifier) {
        this.childProfileVerifier = childProfileVerifier;
        return this;
    }

    public AmazonMinervaAndroidClientBuilder withUserControlVerifier(UserControlVerifier userControlVerifier) {
        this.userControlVerifier = userControlVerifier;
        return this;
    }

    public AmazonMinerva build() {
        return new LoggingClient();
    }

    public AmazonMinervaV2 buildV2() {
        return new LoggingClient();
    }

    private final class LoggingClient implements AmazonMinerva, AmazonMinervaV2 {
        private volatile boolean shutDown;

        @Override
        public void record(MetricEvent event) {
            record(event, (status, metricEvent) -> LOGGER.warn("Minerva event not recorded ({}): {}", status, metricEvent));
        }

        @Override
        public void record(MetricEvent event, MetricRecordCallback callback) {
            if (shutDown || childProfileVerifier.isChildProfile() || !userControlVerifier.isUsageCollectionEnabled()) {
                return;
            }
            if (isEmpty(event.getGroupId()) || isEmpty(event.getSchemaId())) {
                callback.onError(MetricRecordStatus.INVALID_METRIC_EVENT, event);
                return;
            }
            LOGGER.info("Minerva [{} {}] {}", region, deviceType, event);
        }

        @Override
        public void flush() {
            // Events are logged as they are recorded; none waits.
        }

        @Override
        public void shutdown() {
            shutDown = true;
        }

        private boolean isEmpty(String id) {
            return id == null || id.isEmpty();
        }
    }
}
