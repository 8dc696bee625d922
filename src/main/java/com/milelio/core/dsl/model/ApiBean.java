/*
 * Data holders for the "api" section of the project file: ApiBean carries a list of IotBean
 * entries, each with a service id, a service name and an optional ExtInfoBeanX. That in turn holds
 * a useStatement flag and an optional IotInfoBean made of string fields. ProjectJson fills these
 * objects through the setters, level by level.
 */
package com.milelio.core.dsl.model;

import java.util.List;

public class ApiBean {


    /**
     * Exposed as getIot and setIot; ProjectJson fills it from the JSON key "iot" and leaves it
     * null when the api object has no such key.
     */
    private List<IotBean> iotList;

    public List<IotBean> getIot() {
        return iotList;
    }

    public void setIot(List<IotBean> iotList) {
        this.iotList = iotList;
    }

    /**
     * One entry of the iot array; serviceId and serviceName are empty strings rather than null
     * when absent, because the parser reads them with optString.
     */
    public static class IotBean {

        /**
         * Null when the entry has no extInfo object.
         */
        private ExtInfoBeanX extInfo;
        private String serviceId;
        private String serviceName;

        public ExtInfoBeanX getExtInfo() {
            return extInfo;
        }

        public void setExtInfo(ExtInfoBeanX extInfo) {
            this.extInfo = extInfo;
        }

        public String getServiceId() {
            return serviceId;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        public String getServiceName() {
            return serviceName;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        public static class ExtInfoBeanX {

            /**
             * False when the key is missing, because the parser reads it with optBoolean.
             */
            private boolean useStatement;
            /**
             * Null when extInfo has no iotInfo object.
             */
            private IotInfoBean iotInfo;

            public boolean isUseStatement() {
                return useStatement;
            }

            public void setUseStatement(boolean useStatement) {
                this.useStatement = useStatement;
            }

            public IotInfoBean getIotInfo() {
                return iotInfo;
            }

            public void setIotInfo(IotInfoBean iotInfo) {
                this.iotInfo = iotInfo;
            }

            public static class IotInfoBean {

                private String iotProductId;
                /**
                 * Kept as a String, so whatever text the JSON holds is copied as is, and a missing
                 * key becomes an empty string.
                 */
                private String isStandard;
                private String iotFunctionCode;
                private String iotFunctionType;
                private String iotServiceId;
                private String iotServiceType;

                public String getIotProductId() {
                    return iotProductId;
                }

                public void setIotProductId(String iotProductId) {
                    this.iotProductId = iotProductId;
                }

                public String getIsStandard() {
                    return isStandard;
                }

                public void setIsStandard(String isStandard) {
                    this.isStandard = isStandard;
                }

                public String getIotFunctionCode() {
                    return iotFunctionCode;
                }

                public void setIotFunctionCode(String iotFunctionCode) {
                    this.iotFunctionCode = iotFunctionCode;
                }

                public String getIotFunctionType() {
                    return iotFunctionType;
                }

                public void setIotFunctionType(String iotFunctionType) {
                    this.iotFunctionType = iotFunctionType;
                }

                public String getIotServiceId() {
                    return iotServiceId;
                }

                public void setIotServiceId(String iotServiceId) {
                    this.iotServiceId = iotServiceId;
                }

                public String getIotServiceType() {
                    return iotServiceType;
                }

                public void setIotServiceType(String iotServiceType) {
                    this.iotServiceType = iotServiceType;
                }
            }
        }
    }
}
