/*
 * Gives scripts file and folder operations: delete, move, copy, list, existence checks, XML load
 * and save, size, Base64 content, split pieces and an MD5 string. evalNative maps each registered
 * native id to a StorageTools or ImageUtil call. Inputs are taken at argumentsOffset + 2 and + 3,
 * and each outcome is passed along with argumentsOffset itself. Each open and write pair differs
 * only in the boolean handed to StorageTools.loadDocument or saveDocument.
 */
package com.calvolia.script;

import com.calvolia.util.ImageUtil;

public class FsoObject extends com.google.a.b.g {
    /**
     * The two write methods use ids 1110004 and 1110014 rather than the 1100xx series. evalNative
     * matches those exact values, so this list and the switch must stay in step.
     */
    public static final com.google.a.b.g prototype = new com.google.a.b.g(OBJECT_PROTOTYPE)
            .addNative("openAsXMLDocument", 110003, 1)
            .addNative("writeXMLDocument", 1110004, 2)
            .addNative("moveFile", 110005, 2).addNative("deleteFile", 110006, 2)
            .addNative("fileExists", 110007, 1).addNative("copyFile", 110009, 2)
            .addNative("createFolder", 110010, 1).addNative("folderExists", 110011, 1)
            .addNative("listfiles", 110008, 2).addNative("deleteFolder", 110012, 1)
            .addNative("openAESXMLDocument", 110013, 1)
            .addNative("writeAESXMLDocument", 1110014, 2)
            .addNative("getFileSize", 110015, 1)
            .addNative("getBase64Content", 110016, 1)
            .addNative("getBase64FileCut", 110017, 2)
        	.addNative("getFileMD5String", 110018, 1)   ;
    
    public FsoObject() {
        super(prototype);
        // The listfiles case hands its second argument to StorageTools.listFiles as sortBy, so
        // these are the values a script passes there to pick an order.
        addVar("SORTBY_FILENAME_ASC", new Double(110001.0));
        addVar("SORTBY_FILENAME_DES", new Double(110002.0));
    }
    
    @Override
    public void evalNative(int method, com.google.a.b.b_2 args, int argOffset, int numArgs) {
        switch (method) {
        case 110000:
            break;
        case 110006: {
            String file = args.f(argOffset + 2);
            // The second script argument, at argumentsOffset + 3, goes through unchanged as the
            // second parameter of StorageTools.deleteFile.
            args.a(argOffset, StorageTools.deleteFile(file, args.a(argOffset + 3)));
            break;
        }
        case 110011: {
            String folder = args.f(argOffset + 2);
            args.a(argOffset, StorageTools.folderExists(folder));
            break;
        }
        case 110003: {
            String file = args.f(argOffset + 2);
            args.a(argOffset, StorageTools.loadDocument(file, false));
            break;
        }
        case 110013: {
            String file = args.f(argOffset + 2);
            args.a(argOffset, StorageTools.loadDocument(file, true));
            break;
        }
        case 1110004: {
            // The first argument must be an XMLDocument. Anything else fails this cast with a
            // ClassCastException, which this method does not catch.
            XMLDocument doc = (XMLDocument) args.e(argOffset + 2);
            String file = args.f(argOffset + 3);

            args.a(argOffset, StorageTools.saveDocument(doc, file, false));
            break;
        }
        case 1110014: {
            XMLDocument doc = (XMLDocument) args.e(argOffset + 2);
            String file = args.f(argOffset + 3);

            args.a(argOffset, StorageTools.saveDocument(doc, file, true));
            break;
        }
        case 110005: {
            String src = args.f(argOffset + 2);
            String dest = args.f(argOffset + 3);

            args.a(argOffset, StorageTools.moveFile(src, dest));
            break;
        }
        case 110012: {
            String folder = args.f(argOffset + 2);
            args.a(argOffset, StorageTools.deleteFolder(folder));
            break;
        }
        case 110007: {
            String file = args.f(argOffset + 2);
            args.a(argOffset, StorageTools.exists(file));
            break;
        }
        case 110010: {
            String file = args.f(argOffset + 2);
            args.a(argOffset, StorageTools.makeFolder(file));
            break;
        }
        case 110009: {
            String src = args.f(argOffset + 2);
            String dest = args.f(argOffset + 3);

            args.a(argOffset, StorageTools.copyFile(src, dest));
            break;
        }
        case 110008: {
            String folder = args.f(argOffset + 2);
            int sortBy = args.b(argOffset + 3);
            args.a(argOffset, StorageTools.listFiles(folder, sortBy));
            break;
        }
        case 110015: {
            String file = args.f(argOffset + 2);
            args.a(argOffset, StorageTools.getFileLength(file));
            break;
        }
        case 110017: {
        	String file = args.f(argOffset + 2);
        	int size = args.b(argOffset + 3);
			// The array is created before the try. If resolvePath or splitContent throws, the
			// script still gets an empty array rather than nothing. Otherwise piece i from
			// splitContent becomes element i, in order.
			com.google.a.b.b_2 arr = new com.google.a.b.b_2();
			try {
				String splitfile = StorageTools.resolvePath(file);
				String[] temp = ImageUtil.splitContent(splitfile, size);
				for (int i = 0; i < temp.length; i++) {
					arr.a(i, temp[i]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			args.a(argOffset, arr);
			break;
        }
        case 110016: {
        	String file = args.f(argOffset + 2);
        	// Starts as null, so when resolving the path or encoding fails the script receives
        	// null. The exception is only printed.
        	String getbase64 = null;
        	try {
        		getbase64 = ImageUtil.fileBase64(StorageTools.resolvePath(file));
			} catch (Exception e) {
				e.printStackTrace();
			}
            args.a(argOffset, getbase64);
            break;
        }
         case 110018: {
            String file = args.f(argOffset + 2);
            // Same pattern as the Base64 case: any failure in resolvePath or streamMd5 leaves md5
            // null for the script.
            String md5 = null;
        	try {
        		md5 = ImageUtil.streamMd5(StorageTools.resolvePath(file));
			} catch (Exception e) {
				e.printStackTrace();
			}
            args.a(argOffset, md5);
           
        }
       // This break sits after the case block's closing brace and still ends case 110018 before
       // default.
       break;
        default:
            super.evalNative(method, args, argOffset, numArgs);
            break;
        }        
    }

    @Override
    public String toString() {
        return "[object Fso]";
    }

}
