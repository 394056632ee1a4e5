-- The back office's side of clientes.sql (H2): the customers and addresses, and the postal codes the CEP lookup knows.
INSERT INTO CADASTRO (ID, RAZAO_SOCIAL, FANTASIA, CNPJ_CPF, STATUS, CHK_EMPRESA, CHK_CLIENTE) VALUES (30, 'JOSE SOUZA', 'JOSE', '529.982.247-25', 0, 'N', 'S'), (31, 'ANA SILVA', 'ANA', '390.533.447-05', 0, 'N', 'S'), (32, 'PEDRO SILVA', 'PEDRO', NULL, 0, 'N', 'S');
INSERT INTO CADASTRO_ENDERECO (ID, FK_CADASTRO, FONE) VALUES (300, 30, NULL), (301, 30, '(19) 99876-5432'), (310, 31, NULL), (311, 31, '(19) 3232-1010'), (320, 32, '(15) 3030-2020');
INSERT INTO CEP (CEP, TIPO_LOGRADOURO, LOGRADOURO, BAIRRO, CIDADE, UF) VALUES ('01001000', 'Praça', 'da Sé', 'Sé', 'São Paulo', 'SP');
