/*
 * Fetches the customer's Prime membership details on a background thread and turns the REST
 * response into a PrimeInfo, which the ExceptionHandlingAsyncTask base class passes to the
 * completion callback.
 */
package com.landeza.wholefoodsmarket.client.task;

import com.landeza.wholefoodsmarket.cache.WebUpdateHeader;
import com.landeza.wholefoodsmarket.client.CharlieRESTClient;
import com.landeza.wholefoodsmarket.client.GetPrimeInfoCall;
import com.landeza.wholefoodsmarket.client.PrimeInfo;
import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.concurrency.ExceptionHandlingAsyncTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetPrimeInfoTask extends ExceptionHandlingAsyncTask<Void, Void, PrimeInfo> {

  private static final Logger LOGGER = LoggerFactory.getLogger(GetPrimeInfoTask.class);

  private CharlieRESTClient charlieRESTClient;

  public GetPrimeInfoTask(CancellableCallback<PrimeInfo> completionCallback,
                          CharlieRESTClient charlieRESTClient) {
    super(completionCallback);
    this.charlieRESTClient = charlieRESTClient;
  }

  @Override
  protected PrimeInfo doInBackgroundInternal(Void... params) throws Exception {
    // Any exception from this call is caught by the base class and sent to the callback's
    // onException instead of a result.
    GetPrimeInfoCall.Response response = charlieRESTClient.getPrimeInfo(new GetPrimeInfoCall.Request());
    // A null response yields a null result; otherwise the benefit flag, the membership type and
    // the header data from the same response build the PrimeInfo.
    return response == null ? null :
        new PrimeInfo(response.getHasWfmBenefits(),
                      response.getPrimeMembershipType(),
                      WebUpdateHeader.fromWithHeaders(response));
  }
}
