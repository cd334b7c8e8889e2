package com.cloudinary;

/**
 * Stand-in for the Cloudinary Android SDK (not served): builds the delivery URL of an uploaded
 * image, https://res.cloudinary.com/CLOUD/image/upload/TRANSFORMATION/v1/PUBLIC_ID. As in the SDK,
 * a public id in a folder (one holding "/") that names no version gets version "v1".
 */
public class Url {

    private static final String HOST = "https://res.cloudinary.com/";

    private final String cloudName;
    private Transformation transformation;

    Url(String cloudName) {
        this.cloudName = cloudName;
    }

    public Url transformation(Transformation transformation) {
        this.transformation = transformation;
        return this;
    }

    /**
     * The URL of the image with the given public id.
     *
     * @throws IllegalArgumentException when no cloud name is configured
     */
    public String generate(String source) {
        if (cloudName == null || cloudName.isEmpty()) {
            throw new IllegalArgumentException("No cloud name is configured");
        }
        StringBuilder url = new StringBuilder(HOST).append(cloudName).append("/image/upload/");
        if (transformation != null && !transformation.generate().isEmpty()) {
            url.append(transformation.generate()).append('/');
        }
        if (source.contains("/") && !source.matches("^v[0-9]+/.*") && !source.matches("^https?:/.*")) {
            url.append("v1/");
        }
        return url.append(source).toString();
    }
}
