/*
 * Maps names and integers from native callers onto library types. Language names go through
 * Configuration.Language.getLanguage, and page indexes 0 to 4 become CustomerSupport page
 * constants.
 */
package com.zalvovan.N2.ZalvovanS;

import com.zalvovan.Configuration;
import com.zalvovan.uiview.CustomerSupport;

public class NMConvert  
{
    public static Configuration.Language convertToLanguage(String languageName)
    {
        return Configuration.Language.getLanguage(languageName);
    }

    public static int convertToCustomerSupportPage(int page)
    {
        switch (page)
        {
            case 0:
                page = CustomerSupport.HOME;
                break;
            case 1:
                page = CustomerSupport.FAQ;
                break;
            case 2:
                page = CustomerSupport.INQUIRY;
                break;
            case 3:
                page = CustomerSupport.GUIDE;
                break;
            case 4:
                page = CustomerSupport.INQUIRY_HISTORY;
                break;
            // Any other number is returned unchanged, so 7 comes back as 7 rather than as a
            // CustomerSupport constant.
            default:
                break;
        }

        return page;
    }
}
