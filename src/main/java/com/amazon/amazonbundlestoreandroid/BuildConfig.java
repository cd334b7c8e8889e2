package com.amazon.amazonbundlestoreandroid;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.amazon.amazonbundlestoreandroid";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String SERVICE_NAME = "ABSSDKService";
  public static final String DEVICE_TYPE = "YOUR_DEVICE_TYPE";
  public static final String TRUSTED_CERTS = "H4sIAAAAAAAAAGNgYGBkYGAQeRGpPv9R6GFmGSsv29xNUr8KFPc9Z2Bg3cnIwGgAVJL3/+TZAwwgwBqhZ2pgycDAImzQxMJv0MT0fQEzEyMTEyODAS8bp1abR9t3XkZGVlYGgwxDbgNONuZQFjZhptBgQ1UDZRCHS1gmuCSxKC0zNSdFISQ1OSMvPyc/PTO1WEfBMy9Zz9DIwACkjFtYE6HMOSexuFjBSME5tagkMy0zObEkMz9PwbG0JCO/KLOk0kBOnNfAxMDMyNLQ3NjS0CxKnNcYmUtHlzQxKiAHAyMrA3MTIy8DUJyDqYmRkWG70Yl/LwuXsbSu5RFMuX/O9/0JZol2+4Wrf9ssm//h8MJbV27kaQdP+K2yxK7lw7wX8W+eqrt81VhmX33vgdaHE+uD9eedYmWcLNefJmO53PdX1LZiFtW01+X1zyOPec1UFQl5rXb8c73kVYOC/vUb3LT+r32t+fb6/FUs7Yuv/OxcahJ/23lik9nNNJuNO3Y2/Z1jZSdwwvo9W2pa1WxJCdv/hYE2Bnrx+2zLizfFsuUcVg6bpd2qNklmOdPmJ/a86zkqm3aY2b6ac9l0857MU1/PzH3xN6VXvME4L84rduZJufYtc6UOXM0TNlWOuz873vb9te9lh17Z7a7glXFKz2a58eParfzuTy4LGFczMTIvbjxq0HjIQBYYtrJ8LGIsIvvjt188d1e+7Ut06Jo71wUO8a3seG7QOAkkr8zS2GXQ2N6AVc3CnCVZ9IvaJmAC5wG5SZiF1YCZkfE/WnJnBkUv61z7jrkXT0qFLlyT+flz5K3ZjO1S/uErF1Zyat3+rr9J7szxuKwbze0Lp7/3NLUrZ3OMSNrfF7GDK93+zea7imnyJ0N+FZ2x9XG40bi+fF5z1e5Fx7+aiPfdFHT48kdHy1e0fnlSrJ7qZQZuBSnZjJ/iO77s7X6rEXnXV6xbvPnEptTjulVLV+0Jbsu9G77k1A8FR+6MD19+l+wLi62q/PpTtvWx7tR9XwsnOJ/plZ/FwNWu+TJUKYJB+dVjIWfNaHeOuz2OWalsK54qrnLcMlVx6s7aiyarha+t3XPnka3l2b12pQULJSKZTypt6Z9zNU7r+tJtV7hyf2x3EHSbJV/Jl7Sff/qbB/ry4lMYeme94wkKCTWXFsg1M93qvqp5W2MFAAmXkq5jBAAA";
  public static final String ENV_NAME = "prod";
  public static final String SDK_VERSION = "1.1.1495.0";
}
