/*
 * Abstract service call that sends and returns GetPostalCodeCall's request and response types, not
 * its own nested ones. The nested Response holds only a bu string next to its web headers.
 */
package com.landeza.wholefoodsmarket.client;

public abstract class GetClosestStoreCall implements ServiceCall<GetPostalCodeCall.Request, GetPostalCodeCall.Response> {


    @Override
    public abstract GetPostalCodeCall.Response call(GetPostalCodeCall.Request request) throws Exception;

    public static class Request {

    }
    public static class Response extends WithWebHeaders {
        private String bu;
        public Response(String bu){
            this.bu = bu;
        }
        public Response(){
        }

        public String getBu(){
            return bu;
        }

        public void setBu(){
            this.bu = bu;
        }

        @Override
        public String toString() {
            // The bu text alone; stays null after the no-argument constructor.
            return bu;
        }
    }
}
